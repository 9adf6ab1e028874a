// Stand-in for JEI's IIngredientType: only what this mod uses.
package mezz.jei.api.ingredients;

/** A kind of ingredient (items, fluids, ...); compared by identity. */
public interface IIngredientType<T> {
}

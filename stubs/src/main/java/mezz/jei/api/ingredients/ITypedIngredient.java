// Stand-in for JEI's ITypedIngredient: only what this mod uses.
package mezz.jei.api.ingredients;

/** An ingredient together with its type; JEI reads the ingredient back. */
public interface ITypedIngredient<T> {
    T getIngredient();
}

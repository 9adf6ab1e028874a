// Stand-in for JEI's IJeiRuntime: only what this mod uses.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}

// Stand-in for Jade's Element: only what this mod uses.
package snownee.jade.api.ui;

public abstract class Element implements IElement {
}

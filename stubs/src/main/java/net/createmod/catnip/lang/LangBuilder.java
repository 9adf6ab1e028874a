// Stand-in for Catnip's LangBuilder: only what this mod uses.
package net.createmod.catnip.lang;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/** Builds one text from a mod's lang keys ("namespace.key"). */
public class LangBuilder {
    private final String namespace;
    private MutableComponent component = Component.empty();

    public LangBuilder(String namespace) {
        this.namespace = namespace;
    }

    public LangBuilder translate(String key, Object... args) {
        component = component.append(Component.translatable(namespace + "." + key, args));
        return this;
    }

    public MutableComponent component() {
        return component;
    }

    /** Shows the text above the hotbar. */
    public void sendStatus(Player player) {
        player.displayClientMessage(component(), true);
    }
}

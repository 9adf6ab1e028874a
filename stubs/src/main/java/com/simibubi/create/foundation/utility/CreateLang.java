// Stand-in for Create's CreateLang: only what this mod uses.
package com.simibubi.create.foundation.utility;

import net.createmod.catnip.lang.LangBuilder;

public class CreateLang {
    /** Create's text "create.&lt;key&gt;" with the arguments filled in. */
    public static LangBuilder translate(String key, Object... args) {
        return new LangBuilder("create").translate(key, args);
    }
}

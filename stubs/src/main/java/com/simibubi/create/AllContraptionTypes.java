// Stand-in for Create's AllContraptionTypes: only what this mod uses.
package com.simibubi.create;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.contraptions.mounted.MountedContraption;
import com.simibubi.create.content.trains.entity.CarriageContraption;

public final class AllContraptionTypes {
    public static final ContraptionType MOUNTED = ContraptionType.register(Create.asResource("mounted"), MountedContraption::new);
    public static final ContraptionType CARRIAGE = ContraptionType.register(Create.asResource("carriage"), CarriageContraption::new);

    private AllContraptionTypes() {
    }
}

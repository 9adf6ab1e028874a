// Stand-in for Create's ShaftBlock: only what this mod uses.
package com.simibubi.create.content.kinetics.simpleRelays;

public class ShaftBlock extends AbstractSimpleShaftBlock {

    public ShaftBlock(Properties properties) {
        super(properties);
    }
}

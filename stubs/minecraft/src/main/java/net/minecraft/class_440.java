/* Stand-in for the game's skin customization screen: the local player's cape part. */
package net.minecraft;

public class class_440 extends class_4667 {
    public class_440(class_437 lastScreen, class_315 options) {
        super(lastScreen, options, class_2561.method_43471("options.skinCustomisation.title"));
    }

    @Override
    protected void method_60325() {
        class_746 player = class_310.method_1551().field_1724;
        field_51824.method_20408(class_7172.method_41750("options.modelPart.cape", value -> null, player.showCape, shown -> player.showCape = shown));
    }
}

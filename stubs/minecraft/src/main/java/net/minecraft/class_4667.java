/* Stand-in for the game's options sub-screen: an options list above a footer, back to the parent on close. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4667 extends class_437 {
    protected final class_437 field_21335;
    protected final class_315 field_21336;
    protected final class_8132 field_49503 = new class_8132();
    protected class_353 field_51824;

    protected class_4667(class_437 lastScreen, class_315 options, class_2561 title) {
        super(title);
        this.field_21335 = lastScreen;
        this.field_21336 = options;
    }

    @Override
    protected void method_25426() {
        field_49503.clear();
        field_51824 = new class_353();
        method_60325();
        method_31387();
    }

    /** Adds the options. */
    protected abstract void method_60325();

    /** Adds the footer: Done. */
    protected void method_31387() {
        field_49503.method_48996(class_8667.method_52742()).method_52736(class_4185.method_46430(class_5244.field_24334, button -> method_25419()).method_46431());
    }

    /**
     * Unlike the game, where removing this sub-screen also saves the options, nothing is saved
     * here.
     */
    @Override
    public void method_25419() {
        field_22787.method_1507(field_21335);
    }

    @Override
    public List<class_339> widgets() {
        List<class_339> widgets = new ArrayList<>(field_51824.widgets());
        widgets.addAll(field_49503.widgets());
        return widgets;
    }
}

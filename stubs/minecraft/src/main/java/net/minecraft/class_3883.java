/* Stand-in for the game's render layer parent: it owns the model. */
package net.minecraft;

public interface class_3883<S, M> {
    M method_4038();
}

/* Stand-in for the game's equippable component: its slot and equipment asset. */
package net.minecraft;

import java.util.Optional;

public record class_10192(class_1304 comp_3174, Optional<class_2960> comp_3176) {
}

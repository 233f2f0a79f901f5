/* Stand-in for the client's level: the entities in it. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public final List<class_1297> entities = new ArrayList<>();

    /** Entities for rendering. */
    public Iterable<class_1297> method_18112() {
        return entities;
    }
}

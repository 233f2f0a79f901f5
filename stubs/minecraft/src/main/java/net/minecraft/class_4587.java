/* Stand-in for the game's pose stack, on JOML matrices. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** Push. */
    public void method_22903() {
        class_4665 last = stack.peek();
        stack.push(new class_4665(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    /** Pop. */
    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("pose stack underflow");
        }
        stack.pop();
    }

    /** Translate. */
    public void method_46416(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    public void rotate(Quaternionf rotation) {
        stack.peek().pose.rotate(rotation);
        stack.peek().normal.rotate(rotation);
    }

    /** The top pose. */
    public class_4665 method_23760() {
        return stack.peek();
    }

    public int depth() {
        return stack.size();
    }

    /** One pose: position and normal matrices. */
    public static final class class_4665 {
        private final Matrix4f pose;
        private final Matrix3f normal;

        class_4665(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f method_23761() {
            return pose;
        }

        /** Transforms a normal into {@code out}. */
        public Vector3f method_56820(float x, float y, float z, Vector3f out) {
            // Always normalizes the result, whereas the game's pose skips normalizing when its
            // normals are marked trusted, a flag this stub does not keep.
            return normal.transform(out.set(x, y, z)).normalize();
        }
    }
}

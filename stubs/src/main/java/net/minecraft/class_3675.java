// Stands in for Minecraft's InputUtil (intermediary class_3675): keys (class_306), key types (class_307) and a
// key's physical state.
package net.minecraft;

public class class_3675 {
    /** isKeyPressed: the state the client's key handler last recorded for the key, as GLFW's glfwGetKey reports. */
    public static boolean method_15987(long window, int code) {
        return class_310.method_1551().isKeyDown(code);
    }

    /** A key: its type and code (-1 for none). */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        /** getCategory */
        public class_307 method_1442() {
            return type;
        }

        /** getCode */
        public int method_1444() {
            return code;
        }
    }

    /** A key's type; field_1668 is the keyboard. */
    public enum class_307 {
        field_1668;

        /** createFromCode */
        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }
}

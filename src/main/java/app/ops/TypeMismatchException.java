package app.ops;

/** Thrown by a script operator when its operands have types it cannot combine. */
public final class TypeMismatchException extends RuntimeException {
    public TypeMismatchException(Object left, Object right) {
        // Operands appear through their toString, and a null one shows as "null".
        super("type mismatch: " + left + ", " + right);
    }
}

package util.writer;

/**
 * Names one field of an encoded object; the writer keys the field's value by this name.
 */
public final class FieldDescriptor {
    public final String name;

    public FieldDescriptor(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public String toString() {
        return "FieldDescriptor{name=" + name + "}";
    }
}

package app.message;

/** The key of a stored widget template: its id, compared by value. */
public final class TemplateKey {
    public final int id;

    public TemplateKey(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TemplateKey && ((TemplateKey) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself, so equal keys hash alike, as equals requires.
        return id;
    }
}

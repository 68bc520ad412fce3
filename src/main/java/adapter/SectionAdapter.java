package adapter;

// Which home section is selected (MY for members, ABOUT for guests). Nothing binds it to a view.
public class SectionAdapter {

    public static class Section {
        public enum Type { MY, ABOUT }
    }

    private Section.Type selected;

    public void select(Section.Type type) {
        selected = type;
    }

    public Section.Type getSelected() {
        return selected;
    }
}

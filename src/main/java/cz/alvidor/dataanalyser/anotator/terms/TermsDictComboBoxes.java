/*
 * Keeps the chosen path through a dictionary consistent across the boxes. Each selection refills
 * the box below from the chosen term's children and resets every deeper box to the lone empty
 * choice. getSelectedItem walks the boxes to find the deepest term, and the constructor fills only
 * the first box, so deeper boxes start empty.
 */
package cz.alvidor.dataanalyser.anotator.terms;

import cz.alvidor.dataanalyser.datalibrary.api.ITerm;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label and a row of combo boxes that pick a term of a dictionary level by level. The first box
 * lists the root's children; choosing a term lists its children in the next box and empties the
 * boxes after it. Each box offers an empty choice first.
 */
public class TermsDictComboBoxes extends JPanel {

    /**
     * Term whose children the first box lists; getSelectedItem also returns it when no box holds a
     * term.
     */
    private final ITerm root;
    /**
     * Box i lists the children of box i-1's selection; the panel holds the label first and then
     * these boxes, so box i is component i+1.
     */
    private final List<JComboBox<Object>> boxes = new ArrayList<JComboBox<Object>>();

    /**
     * When editable is true, a user may also type into the boxes; typed text is no term and is
     * passed over by getSelectedItem.
     */
    public TermsDictComboBoxes(String label, int levels, ITerm root, boolean editable) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.root = root;
        add(new JLabel(label));
        for (int i = 0; i < levels; i++) {
            // Each listener refills the level after its own; for the last box next equals
            // boxes.size(), so fill's loop does nothing.
            final int next = i + 1;
            JComboBox<Object> box = new JComboBox<Object>();
            box.setEditable(editable);
            // Sizes the box by the prototype rather than by its current items, so refilling a box
            // leaves the row's layout unchanged.
            box.setPrototypeDisplayValue("xxxxxxxxxxxxxxxxxxxx");
            box.addItemListener(e -> {
                // Item listeners also fire on deselection; reacting only to SELECTED refills once
                // per change, and choosing "" or typed text clears the deeper boxes because that
                // parent is no ITerm.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    fill(next);
                }
            });
            boxes.add(box);
            add(box);
        }
        fill(0);
    }

    /** Lists the children of the term chosen above level in that box and empties the boxes after it. */
    private void fill(int level) {
        for (int i = level; i < boxes.size(); i++) {
            // The model constructor selects its first element, so every refilled box shows the
            // empty choice.
            DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>(new Object[]{""});
            Object parent = i == 0 ? root : boxes.get(i - 1).getSelectedItem();
            // Only the box at level gets children; boxes below it keep just the empty choice even
            // when the box above still holds a term.
            if (i == level && parent instanceof ITerm) {
                for (ITerm child : ((ITerm) parent).getChildren()) {
                    model.addElement(child);
                }
            }
            // Replacing the whole model drops every previous entry at once.
            boxes.get(i).setModel(model);
        }
    }

    /** The deepest chosen term, or the root when nothing is chosen. */
    public ITerm getSelectedItem() {
        // Later boxes overwrite earlier ones; fill clears everything below a change, so the last
        // term found is the deepest, e.g. "Hlava" then "" gives Hlava.
        ITerm selected = root;
        for (JComboBox<Object> box : boxes) {
            if (box.getSelectedItem() instanceof ITerm) {
                selected = (ITerm) box.getSelectedItem();
            }
        }
        return selected;
    }
}

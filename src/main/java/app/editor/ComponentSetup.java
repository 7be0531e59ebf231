/*
 * Static helpers for Swing components used across the editor. They find owner windows, size and
 * center dialogs, and add clipboard key bindings and a right-click edit menu to text fields. They
 * also turn CSS background colors into color chooser selections and hex strings, and apply
 * look-and-feel-specific button styling. A few helpers return deferred actions, setters or
 * providers that act on a component when invoked later. The only shared state is the public static
 * fields, which other code may read or change.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public final class ComponentSetup {
    private static final Log log = LogFactory.getLog(ComponentSetup.class);
    /**
     * Reusable mappers that read a component's current preferred or minimum size at each call, so
     * a later size change is picked up.
     */
    public static final Mapper<Component, Dimension> preferredSizeFunction = new Mapper<Component, Dimension>() {
        public final Dimension apply(Component component) {
            return component.getPreferredSize();
        }
    };
    public static final Mapper<Component, Dimension> minimumSizeFunction = new Mapper<Component, Dimension>() {
        public final Dimension apply(Component component) {
            return component.getMinimumSize();
        }
    };
    public static boolean sizeComparisonEnabled = true;

    static {
        new Postulate<>();
    }

    /**
     * Orders dimensions by width first and only falls back to height on a tie, so (3,5) sorts
     * before (3,7) while (2,9) sorts before (3,1).
     */
    public static final Comparators<Dimension> dimensionComparator = new Comparators<Dimension>() {
        @Override
        public final Ordering apply(Dimension d1, Dimension d2) {
            Ordering o = integerOrder.apply(d1.width, d2.width);
            return o == Ordering.EQ ? integerOrder.apply(d1.height, d2.height) : o;
        }
    };

    private ComponentSetup() {
    }

    /**
     * Walks up the parent chain and stops at the first Frame or Dialog. A component with no such
     * ancestor gets the shared JOptionPane root frame instead.
     */
    public static Window getAncestorWindow(Component c) {
        while (c != null) {
            if (c instanceof Frame || c instanceof Dialog) {
                return (Window) c;
            }
            c = c.getParent();
        }
        return JOptionPane.getRootFrame();
    }

    /**
     * Packing runs before centering so the dialog already has its final size when it is
     * positioned.
     */
    public static void packAndCenter(JDialog dialog) {
        dialog.setModal(true);
        dialog.pack();
        ComponentFactory.centerDialog(dialog);
    }

    public static void addClipboardShortcuts(JTextComponent component) {
        InputMap inputMap = component.getInputMap();
        // These are Ctrl+V/C/X on every platform. The strings are DefaultEditorKit action names.
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
        inputMap.put(paste, "paste-from-clipboard");
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
        inputMap.put(copy, "copy-to-clipboard");
        KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);
        inputMap.put(cut, "cut-to-clipboard");
    }

    /**
     * The popup is shown through the TextPopupTrigger mouse listener added at the end.
     */
    public static void addContextMenu(JTextComponent component) {
        JPopupMenu menu = new JPopupMenu();
        // Cut, copy and paste are added only when a display is available, but delete and select
        // all are always present.
        if (!GraphicsEnvironment.isHeadless()) {
            CutAction cut = new CutAction(ResourceStrings.getString(50), component);
            addActionItem(menu, cut);
            CopyAction copy = new CopyAction(ResourceStrings.getString(48), component);
            addActionItem(menu, copy);
            PasteAction paste = new PasteAction(ResourceStrings.getString(206), component);
            addActionItem(menu, paste);
        }

        DeleteSelectionAction delete = new DeleteSelectionAction(ResourceStrings.getString(52), component);
        addActionItem(menu, delete);
        menu.addSeparator();
        SelectAllAction selectAll = new SelectAllAction(ResourceStrings.getString(223), component);
        addActionItem(menu, selectAll);
        component.addMouseListener(new TextPopupTrigger(menu));
    }

    /**
     * Each text action becomes a menu item built by the factory, so all entries share its styling.
     */
    private static void addActionItem(JPopupMenu menu, TextAction action) {
        JMenuItem copyItem = ComponentFactory.newMenuItem(action);
        menu.add(copyItem);
    }

    public static void applyBackgroundColor(EditorController controller, String styleValue) {
        JColorChooser colorChooser = ColorChooserFactory.colorChooserFactory.createChooser();
        StyleSheet ss = controller.getEditor().getDisplayMode().getStyleSheet();
        setBackgroundColor(colorChooser, styleValue, ss);
    }

    /**
     * The CSS value is parsed through the style sheet into a Color, so any form the sheet accepts
     * works. A null value leaves the chooser's current color untouched.
     */
    public static void setBackgroundColor(JColorChooser colorChooser, String styleValue, StyleSheet ss) {
        if (styleValue != null) {
            AttributeSetImpl attrs = new AttributeSetImpl();
            ss.addCSSAttribute(attrs, CSS.Attribute.BACKGROUND_COLOR, styleValue);
            Color color = ss.getBackground(attrs);
            colorChooser.setColor(color);
        }

    }

    /**
     * Only a dialog result of 0 yields a color, turned into a "#rrggbb" string; any other result
     * returns null.
     */
    public static String chooseColorHex(Component component) {
        ColorChooserDialog chooserDialog = new ColorChooserDialog(JOptionPane.getFrameForComponent(component), ColorChooserFactory.colorChooserFactory.createChooser());
        if (chooserDialog.getDialogResult() == 0) {
            Color color = chooserDialog.getColor();
            return HexColors.toHexString(color);
        } else {
            return null;
        }
    }

    /**
     * Any failure while loading or applying the logo is logged rather than thrown, so a missing
     * icon never stops the window from opening.
     */
    public static void setAppIcon(Frame frame) {
        try {
            Image image = IconLibrary.getSmallLogoIcon().getImage();
            frame.setIconImage(image);
            ComponentFactory.setDialogIcons(frame, image);
        } catch (Exception e) {
            log.error("Error Loading EditLive! Icon", e);
        }

    }

    /**
     * Under the Windows look and feel the themed content area is turned off and the button made
     * opaque, so the panel color set above paints as a flat fill.
     */
    public static void styleToggleButton(JToggleButton toggleButton) {
        toggleButton.setBackground(ComponentFactory.panelColor);
        if (LookAndFeels.isWindowsLookAndFeel()) {
            toggleButton.setContentAreaFilled(false);
            toggleButton.setOpaque(true);
        }

    }

    /**
     * The focus request is not made immediately; it is handed to Dispatch.runLater and runs when
     * that queue gets to it.
     */
    public static void requestFocusLater(final Component component) {
        Dispatch.runLater(new ThunkAction() {
            public final void run() {
                component.requestFocus();
            }
        });
    }

    public static void makeModal(JDialog dialog) {
        dialog.setModal(true);
    }

    public static void disableFocusTraversalKeys(Component component) {
        // ids 0..3 cover the forward, backward, up-cycle and down-cycle key sets
        Iterator i = Arrays.asList(new Integer[]{0, 1, 2, 3}).iterator();

        while (i.hasNext()) {
            Integer eventId = (Integer) i.next();
            // An empty set clears every key for that traversal direction, so keys such as Tab
            // reach the component instead of moving focus away.
            component.setFocusTraversalKeys(eventId, Collections.emptySet());
        }

    }

    /**
     * Gives 8 pixels of spacing on Mac and 2 everywhere else.
     */
    public static int getDefaultSpacing(PlatformInfo editorContext) {
        return EditorUtils.isMac(editorContext) ? 8 : 2;
    }

    /**
     * Returns null when the owner frame is a plain Frame rather than a JFrame.
     */
    public static JFrame getParentFrame(Component component) throws HeadlessException {
        Frame frame = JOptionPane.getFrameForComponent(component);
        return TypeCasts.castOrNull(frame, JFrame.class);
    }

    /**
     * Setting preferred, minimum, maximum and current size to the same value keeps layout managers
     * from stretching or shrinking the component.
     */
    public static void setFixedSize(Component component, Dimension dimension) {
        component.setPreferredSize(dimension);
        component.setMaximumSize(dimension);
        component.setMinimumSize(dimension);
        component.setSize(dimension);
    }

    public static void addAll(Container container, Component... components) {
        addAll(container, Arrays.asList(components));
    }

    public static void addAll(Container container, Iterable<? extends Component> components) {
        for (Component component : components) {
            container.add(component);
        }

    }

    /**
     * Gives 0 when nothing is selected; a selection from offset 3 to 7 gives 4.
     */
    public static int getSelectionLength(JTextPane pane) {
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        return end - start;
    }

    /**
     * Returns a deferred action; the components are added only when run is called, and each call
     * adds them again.
     */
    public static ThunkAction addAllAction(final Container container, final Iterable<? extends Component> components) {
        return new ThunkAction() {
            public final void run() {
                addAll(container, components);
            }
        };
    }

    public static void removeAll(Container container, Iterable<? extends Component> objectsToRemove) {
        for (Component component : objectsToRemove) {
            container.remove(component);
        }

    }

    /**
     * Iterates the listener array taken before any removal, so removing listeners does not disturb
     * the loop.
     */
    public static void removeFocusListeners(JComponent component) {
        FocusListener[] listeners = component.getFocusListeners();
        int len = listeners.length;

        for (int i = 0; i < len; ++i) {
            component.removeFocusListener(listeners[i]);
        }

    }

    /**
     * The keymap is read each time get is called, so a keymap swapped in after this call is still
     * returned.
     */
    public static Thunk<Keymap> getKeymapProvider(final JTextComponent component) {
        return new Thunk<Keymap>() {
            @Override
            public final Keymap get() {
                return component.getKeymap();
            }
        };
    }

    /**
     * Matches by identity, not equals, and throws IllegalStateException when the component is not
     * a direct child.
     */
    public static int indexOfComponent(Container parent, Component component) {
        for (int i = 0; i < parent.getComponentCount(); ++i) {
            if (parent.getComponent(i) == component) {
                return i;
            }
        }

        throw new IllegalStateException("That's not my kid.");
    }

    public static void addAllToGroup(ButtonGroup buttonGroup, List<? extends AbstractButton> objectsToAdd) {
        for (AbstractButton button : objectsToAdd) {
            buttonGroup.add(button);
        }

    }

    /**
     * The returned consumer sets the same fixed text on whatever text component it is applied to;
     * the label variant below does the same for labels.
     */
    public static <A extends JTextComponent> Mapper<A, Unit> textSetter(final String text) {
        return new Consumer<A>() {
            @Override
            public final void accept(A component) {
                component.setText(text);
            }
        };
    }

    public static <A extends JLabel> Mapper<A, Unit> labelTextSetter(final String text) {
        return new Consumer<A>() {
            public final void accept(A label) {
                label.setText(text);
            }
        };
    }
}

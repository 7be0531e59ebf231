/*
 * A check box whose model is replaced by a TriStateButtonModel; its state methods cast the model,
 * so they work only while that model stays installed.
 */
package app.editor;

/**
 * Like a JCheckBox but with an extra third state.
 */
public final class TriStateCheckBox extends StyledCheckBox {

    public TriStateCheckBox(String txt) {
        super();
        setText(txt);
        setModel(new TriStateButtonModel());
    }

    public final void setState(int i) {
        ((TriStateButtonModel) getModel()).setState(i);
    }

    public final int getState() {
        return ((TriStateButtonModel) getModel()).getState();
    }

    @Override
    public final void setSelected(boolean b) {
        // Goes through the model, so true sets state 2, false sets state 0, and state listeners
        // hear the change.
        getModel().setSelected(b);
    }

    public final void addStateListener(Mapper<Integer,Unit> cb) {
        TriStateButtonModel triStateModel = ((TriStateButtonModel) getModel());
        triStateModel.listeners.add(cb);
    }
}

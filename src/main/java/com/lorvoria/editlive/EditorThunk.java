/*
 * Builds the action the bean hands to its facade as editorBridge. CallbackExecutors.sequence
 * chains three steps in order: a panel laid out inside the bean, EditorStartupTask resetting the
 * editor and swapping in a ClosedEditor, then the bean's crash listeners fed Unit.INSTANCE.
 */
package com.lorvoria.editlive;

import app.editor.ActionItem;
import app.editor.CallbackExecutors;
import app.editor.PanelBuilder;
import app.editor.PanelHost;
import app.editor.Partials;
import app.editor.Thunk;
import app.editor.ThunkAction;
import app.editor.Unit;

import java.awt.Container;
import java.util.Collection;
import java.util.Collections;

final class EditorThunk extends Thunk<ThunkAction> {

    final ELJBean bean;

    EditorThunk(ELJBean bean) {
        this.bean = bean;
    }

    @Override
    public final ThunkAction get() {
        PanelHost panelHost = new PanelHost() {
            @Override
            public Container getContainer() { return bean; }
            @Override
            public void beforeLayout() { }
            @Override
            public void onLayoutDone() { bean.revalidate(); }
            @Override
            public Collection<ActionItem> getItems() { return Collections.<ActionItem>emptyList(); }
        };
        ThunkAction editor = PanelBuilder.buildPanel(panelHost);
        ThunkAction constBridge = new EditorStartupTask(this);
        return CallbackExecutors.sequence(editor, constBridge, Partials.bindConsumer(bean.crashListeners.sink, Unit.INSTANCE));
    }
}

/*
 * Keeps a current mutable attribute set and a stack of saved sets for nested scopes. push stores
 * what AttributeSetCopier.copy returns for the current set and leaves current as it is. pop makes
 * the last stored set current, so each pop needs an earlier push, or java.util.Stack throws
 * EmptyStackException. getCurrent and both add methods also pass sets through the copier rather
 * than using them directly.
 */
package app.editor;

import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Stack of attribute sets: push saves a copy of the current set, pop makes the last saved set current again.
 */
public final class AttributeSetStack {

    private final Stack<MutableAttributeSet> stack = new Stack<MutableAttributeSet>();
    private MutableAttributeSet current = AttributeSetCopier.create();

    public AttributeSetStack() {
    }

    public final void pop() {
        this.current = stack.pop();
    }

    public final void push() {
        MutableAttributeSet currentSet = AttributeSetCopier.copy(this.current);
        this.stack.push(currentSet);
    }

    public final MutableAttributeSet getCurrent() {
        return AttributeSetCopier.copy(this.current);
    }

    public final void addAttributes(AttributeSet attributes) {
        MutableAttributeSet copy = AttributeSetCopier.copy(attributes);
        this.current.addAttributes(copy);
    }

    public final void addTagAttributes(HTML.Tag tag, MutableAttributeSet attributes) {
        MutableAttributeSet copy = AttributeSetCopier.copy(attributes);
        // The tag becomes a single key whose value is the whole nested set.
        this.current.addAttribute(tag, copy);
    }
}

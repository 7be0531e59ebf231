/*
 * Logs an error through ListAction's logger, including the owner's event, when no list style can
 * be found from the list-type event's attributes.
 */
package app.editor;

final class ListTypeFailureTask extends ThunkAction {

  ListTypeFailureTask(ListTypeCallback owner) {
    this.owner = owner;
  }

  public final void run() {
    app.editor.ListAction.log.error((new StringBuilder()).append("Unable to determine list type from LIST_TYPE_ACTION extra object. Event: ").append(owner.event).toString());
  }

  private ListTypeCallback owner;
}

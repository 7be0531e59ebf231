/*
 * Passes an EmbedRenderTask to LicenseChecks.ifLicensed with the controller's licence; that task
 * reads both package-private fields directly.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.host.EditorHost;

final class EmbedRenderAction extends ThunkAction {
	final EditorController controller;
	final EditorHost editor;


	EmbedRenderAction(EditorController controller, EditorHost editor) {
		this.controller = controller;
		this.editor = editor;
	}

	@Override
	public final void run() {
		LicenseChecks.ifLicensed(controller.getLicence(), new EmbedRenderTask(this));
	}
}

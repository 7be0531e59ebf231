/*
 * Builds a new CachedHttpManager on the shared editor controller for each kind of manager
 * requested. The basic, text, image, input-stream and jar getters all return that one type, so
 * CachedHttpManager has to implement every one of those interfaces. No instance is reused, and
 * each call gets a fresh manager.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.http.manager.HttpManager;
import com.lorvoria.editlive.http.manager.HttpManagerFactory;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.inputstream.HttpInputStreamManager;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;

/**
 * Encapsulate the creation of http managers.
 */
public final class HttpManagerFactoryImpl implements HttpManagerFactory {

	/**
	 * This controller is passed to every manager this factory creates.
	 */
	private final EditorController commonConfig;

	public HttpManagerFactoryImpl(EditorController commonConfig) {
		this.commonConfig = commonConfig;
	}

	@Override
	public HttpManager getBasicManager() {
		return newManager();
	}

	@Override
	public HttpTextManager getTextManager() {
		return newManager();
	}

	@Override
	public HttpImageManager getImageManager() {
		return newManager();
	}

	@Override
	public HttpInputStreamManager getInputStreamManager() {
		return newManager();
	}

	@Override
	public HttpJarManager getJarManager() {
		return newManager();
	}

	private CachedHttpManager newManager() {
		return new CachedHttpManager(commonConfig);
	}
}

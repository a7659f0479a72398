package valledor.framework.sdk;

/**
 * Callbacks for downloading and installing a plugin by package name, from preparation and progress
 * through finish or timeout.
 */
public interface PluginInstallListener {

	public void onPrepareDownload(String pkgName);
	public void onDownloadProgress(String pkgName, int progress, int total);
	public void onFinishDownload(String pkgName, int code);
	public long onStartInstall(String pkgName);
	public void onFinishInstall(String pkgName, int code);
	public void onInstallTimeout(String pkgName);
}

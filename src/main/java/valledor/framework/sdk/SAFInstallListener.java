package valledor.framework.sdk;

/**
 * Callback contract for a download-then-install flow; result codes are grouped by phase, 1x for
 * download and 2x for install, so a code's tens digit tells which callback reported it.
 */
public interface SAFInstallListener {
	static final public int RESULT_DOWNLOAD_OK = 10;
	static final public int RESULT_DOWNLOAD_FAILED = 11;
	static final public int RESULT_DOWNLOAD_ONGOING = 12;
	static final public int RESULT_USER_CANCELED = 13;

	/**
	 * Install-phase codes start at 20 so they never collide with download codes.
	 */
	static final public int RESULT_INSTALL_OK = 20;
	static final public int RESULT_INSTALL_FAILED = 21;
	static final public int RESULT_SIGNATURE_MISMATCH = 22;
	static final public int RESULT_INSTALL_POSTPONED = 23;
    /**
     * Reported as an install result although no installation took place.
     */
    static final public int RESULT_ALREADY_INSTALLED = 24;
	/**
	 * called just before start downloading
	 */
	void onPrepareDownload();
	
	/**
	 * called to report downloading progress 
	 * @param percentage
	 * @param fileSize
	 */
	void onDownloadProgress(int percentage, int fileSize);
	
	/**
	 * called when downloading is finished.
	 * @param result one of the RESULT_* codes
	 */
	void onFinishDownload(int result);
	
	/**
	 * called just before start installation.
	 * @return suggested timeout value for the installation
	 */
	long onStartInstall();
	
	/**
	 * called when installation is finished.
	 * @param result one of the RESULT_* codes
	 */
	void onFinishInstall(int result);
	
	/**
	 * called when installation process timeout.
	 */
	void onInstallTimeout();
}

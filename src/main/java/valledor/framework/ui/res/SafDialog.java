/*
 * Wraps one of two layout views in a cancelable dialog and relays their button clicks to listeners
 * set on the dialog. The constructor stores the activity, then calls resetParameters. That method
 * copies the integer config arrays and, by style ID, builds a LayoutDialogStyleA or
 * LayoutDialogStyleB as the content view. The inner button listeners installed there read the
 * dialog's listener fields when a click happens, so the public setters may be called after
 * construction. Key-up events go to an optional OnKeyUpListener before the default handling.
 */
package valledor.framework.ui.res;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.KeyEvent;

/**
 * valledor-framework SAF DIALOG
 */
public class SafDialog extends Dialog {
	
	/**
	 * ID picks the layout: 1 builds style A from cfgA, 2 builds style B from cfgB, and any other
	 * value leaves the content view unset.
	 */
	public SafDialog(Activity context, int theme,int ID,int[] cfgA,int[] cfgB) {
		super(context, theme);
		this.setCancelable(true);
		this.setOnCancelListener(null);
		// Must be assigned before resetParameters, which asks this activity for its window manager
		// when building either layout.
		mActivity = context;
		resetParameters(ID, cfgA, cfgB);
	}
	
	public LayoutDialogStyleA getStyleADialog(){
	    return mStyleADialog;
	}

	public LayoutDialogStyleB getStyleBDialog(){
	    return mStyleBDialog;
	}
	
    

	private OnKeyUpListener mOnKeyUpListener = null;

	public interface OnKeyUpListener {
		boolean onKeyUp(int keyCode, KeyEvent event);
	}

	/**
	 * The listener's boolean result is not used; the return value comes from the default Dialog
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mOnKeyUpListener != null) {
			mOnKeyUpListener.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	public void setOnKeyUpListener(OnKeyUpListener listener) {
		mOnKeyUpListener = listener;
	}
	
	
	public interface OnStyleAButtonListener{
	    void onClicked();
	}
	
	public interface OnStyleBButtonListener{
	    void onClicked();
	}
	
	private OnStyleAButtonListener mOnStyleAConfirmListener = null;
	public void setOnStyleAConfirmListener(OnStyleAButtonListener listener) {
	    mOnStyleAConfirmListener = listener;
    }
	
	private OnStyleAButtonListener mOnStyleACancelListener = null;
	public void setOnStyleAConcelListener(OnStyleAButtonListener listener) {
	    mOnStyleACancelListener = listener;
    }
	
	/**
	 * The B setters sit beside the opposite field: setOnStyleBConfirmListener fills
	 * mOnStyleBConfirmListener, and setOnStyleBCancelListener fills this one.
	 */
	private OnStyleBButtonListener mOnStyleBCancelListener = null;
	public void setOnStyleBConfirmListener(OnStyleBButtonListener listener) {
		mOnStyleBConfirmListener = listener;
    }
	
	private OnStyleBButtonListener mOnStyleBConfirmListener = null;
	public void setOnStyleBCancelListener(OnStyleBButtonListener listener) {
		mOnStyleBCancelListener = listener;
    }
	
 	/**
 	 * Reads the style A layout only; if the dialog was built with style B, mStyleADialog is null
 	 * here.
 	 */
 	public boolean isCheckValue(){
		return mStyleADialog.isCheckValue();
	}
	
	private LayoutDialogStyleA mStyleADialog ;
	private LayoutDialogStyleB mStyleBDialog ;
	
	static private final int STYLEADIALOG = 1;
	static private final int STYLEBDIALOG = 2;
	
	private final String TAG = "SafDialog";
	 
	/**
	 * Fixed sizes bound the configs: cfgA may hold at most 12 values and cfgB at most 11, or the
	 * copy loops throw ArrayIndexOutOfBoundsException.
	 */
	private int[] mDialogAConfig = new int[12];
	private int[] mDialogBConfig = new int[11];
	
	private Activity mActivity = null;
	
	/**
	 * Both arrays are copied on every call, whatever the ID, so neither may be null. Entries past
	 * a shorter input keep earlier values, which are zeros on first use. A repeat call replaces
	 * the content view with a newly built layout.
	 */
	public void resetParameters(int ID,int[] cfgA,int[] cfgB){
		for (int i = 0;i<cfgA.length;i++){
			mDialogAConfig[i] = cfgA[i];
		}
		for (int i = 0;i<cfgB.length;i++){
			mDialogBConfig[i] = cfgB[i];
		}
		switch(ID){
		case STYLEADIALOG:
			Log.e(TAG, "DIALOG A is create...");
			mStyleADialog = new LayoutDialogStyleA(mActivity.getWindowManager(),this.getContext(),mDialogAConfig);
			setContentView(mStyleADialog);
			
			// The click is forwarded through the field as it stands at click time, so a null field
			// simply drops the click.
			mStyleADialog.setOnDialogStyleACancelListener(new LayoutDialogStyleA.OnDialogStyleAButtonListener(){
			    @Override	
				public void onClicked() {
				    if(mOnStyleACancelListener != null){
				        mOnStyleACancelListener.onClicked();
				    }
				}
			});
			
            mStyleADialog.setOnDialogStyleAConfirmListener(new LayoutDialogStyleA.OnDialogStyleAButtonListener(){
                @Override   
                public void onClicked() {
                    if(mOnStyleAConfirmListener != null){
                        mOnStyleAConfirmListener.onClicked();
                    }
                }
            });

			break;
		case STYLEBDIALOG:
			Log.e(TAG, "DIALOG B is create...");
			mStyleBDialog = new LayoutDialogStyleB(mActivity.getWindowManager(),this.getContext(),mDialogBConfig);
			setContentView(mStyleBDialog);
            mStyleBDialog.setOnDialogStyleBCancelListener(new LayoutDialogStyleB.OnDialogStyleBButtonListener(){
                @Override   
                public void onClicked() {
                    if(mOnStyleBCancelListener != null){
                        mOnStyleBCancelListener.onClicked();
                    }
                }
            });
            
            mStyleBDialog.setOnDialogStyleBConfirmListener(new LayoutDialogStyleB.OnDialogStyleBButtonListener(){
                @Override   
                public void onClicked() {
                    if(mOnStyleBConfirmListener != null){
                        mOnStyleBConfirmListener.onClicked();
                    }
                }
            });
			            
			break;
		}
	} 
	
	
}

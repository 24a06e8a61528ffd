package name.galley.android.web.googlenewsregion;

/**
 * A news region: the code that goes into the page URL and the label shown to the user.
 */
public class Region {
	private String mCode;
	private String mLabel;

	public Region(String code, String label) {
		mCode = code;
		mLabel = label;
	}

	public String getCode() {
		return mCode;
	}

	public String getLabel() {
		return mLabel;
	}
}

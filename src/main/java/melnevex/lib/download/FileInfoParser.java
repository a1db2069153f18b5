/*
 * Converts one JSON object into a FileInfo by reading its fields and copying them onto a new
 * instance.
 */
package melnevex.lib.download;

import melnevex.lib.data.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfoParser extends JsonConverter<FileInfo>{

	@Override
	protected FileInfo parseCore(JSONObject json) throws JSONException {
		
		String fileId = json.getString("FileId");
		int fileSize = json.getInt("FileSize");
		String  
			primaryUrl = json.getString("PrimaryUrl"),
			magazineIssueCode = json.getString("MagazineIssueCode"),
			secondUrl = json.getString("SecondURL");
		int width = json.getInt("Width");
		int height = json.getInt("Height");
		String requestId = json.getString("RequestId");
		// PP and PS are optional: optString gives an empty string when a key is absent. Every
		// other field uses getString or getInt, which throws JSONException when the key is
		// missing.
		String PP = json.optString("PP"),
				PS = json.optString("PS");
		
		FileInfo out = new FileInfo(fileId);
		
		out.setFileSize(fileSize);
		out.setPrimaryUrl(primaryUrl);
		out.setMagazineIssueCode(magazineIssueCode);
		out.setSecondUrl(secondUrl);
		out.setWidth(width);
		out.setHeight(height);
		out.setRequestId(requestId);
		out.setPPPS(PP, PS);
		
		return out;
	}

}

/*
 * Builds a MachineInfo from the entire JSON response; the converter adds no checks, so any parsing
 * rules live in the model's constructor.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.MachineInfo;
import melnevex.lib.download.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineInfoConverter extends JsonConverter<MachineInfo> {

    @Override
    protected MachineInfo parseCore(JSONObject json) throws JSONException {
        MachineInfo machineInfo = new MachineInfo(json);
        return machineInfo;
    }
}

package adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.evrolix.urundc.R;

import java.util.List;
import java.util.Map;

/** The message rows (DBTools maps) shown in MessageDialog: title and content. */
public class MessageDialogAdapter extends SimpleAdapter {

	public MessageDialogAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.message_dialog_adapter_xml, new String[] { "title", "content" },
				new int[] { R.id.message_dialog_adapter_title, R.id.message_dialog_adapter_content });
	}
}

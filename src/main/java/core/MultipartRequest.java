/*
 * Builds a Volley POST with a multipart/form-data body: one text part for each params entry, then
 * one file part for each file under the name at the same index, then the closing boundary. Volley
 * asks for the whole body, and it is assembled in memory then, file bytes included. The response
 * body is decoded as UTF-8 and handed to the listener on delivery.
 */
package core;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data表单上传: 参数为文本段, 文件为带文件名的文件段
 */
public class MultipartRequest extends Request<String> {
	private static final String BOUNDARY = "----UrunDcFormBoundary7MA4YWxk";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final Response.Listener<String> listener;
	private final List<String> names;
	private final List<File> files;
	private final Map<String, String> params;

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String partName, File file, Map<String, String> params) {
		// Single-file form: wraps one part name and one file in one-element lists.
		this(url, errorListener, listener, Collections.singletonList(partName), Collections.singletonList(file), params);
	}

	/**
	 * names and files are paired by index, so names needs at least as many entries as files; files
	 * must not be null, while params may be.
	 */
	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			List<String> names, List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.names = names;
		this.files = files;
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A text part is a boundary line, a Content-Disposition line with the key, a
					// blank line, the value and CRLF; a null value is sent as the text "null".
					head(out, e.getKey(), "\r\n");
					out.write(String.valueOf(e.getValue()).getBytes(UTF8));
					out.write("\r\n".getBytes(UTF8));
				}
			}
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				// The file's own name goes into the filename attribute, and its content is
				// labelled as generic binary.
				head(out, names.get(i), "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n");
				// copy closes both streams, but closing a ByteArrayOutputStream has no effect, so
				// the later writes to out still work.
				SaveImg.copy(new FileInputStream(file), out);
				out.write("\r\n".getBytes(UTF8));
			}
			// The final boundary ends with an extra "--", which marks the end of the form.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF8));
		} catch (IOException e) {
			// getBody can't throw IOException, so a read failure such as a missing file is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void head(ByteArrayOutputStream out, String name, String rest) throws IOException {
		// rest ends its headers with CRLF and one more CRLF is added here, giving the blank line
		// before the content; for example, head(out, "img", "\r\n") writes the boundary line, then
		// Content-Disposition: form-data; name="img", then an empty line.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"" + rest + "\r\n").getBytes(UTF8));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The response charset header is ignored; the bytes are always read as UTF-8.
		return Response.success(new String(response.data, UTF8), HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}

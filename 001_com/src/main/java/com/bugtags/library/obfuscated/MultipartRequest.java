package com.bugtags.library.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MultipartRequest extends CacheableRequest<JsonWrapper> {

	public MultipartRequest(int method, String url,NetworkResponse.ResultCallback<JsonWrapper> callback,NetworkResponse.ErrorCallback errorListener) {
		super(method, url, callback,errorListener);
	}

	/**
	 * Parts accumulate in this builder; the body is fixed only when prepare runs, so fields added
	 * later are lost.
	 */
	private MultipartBody.Builder formBuilder=new MultipartBody.Builder().setType(MultipartBody.Type.FORM);
	private MultipartBody         multipartBody;

	/**
	 * The field name is inserted without escaping, so a quote in it breaks the disposition header.
	 */
	public void addFormField(String fieldName,String value) {
		Part part=new Part.Builder()
				.disposition("form-data; name=\""+fieldName+"\";")
				.contentType("text/plain")
				.body(value).build();
		formBuilder.addPart(part);
	}
	
	public void addBytesField(String fieldName,byte[] data) {
		Part part=new Part.Builder()
				.disposition("form-data; name=\""+fieldName+"\";")
				.contentType("application/octet-stream")
				.body(data).build();
		formBuilder.addPart(part);
	}

	public void addFileField(String fileName,File file){
		addFileFieldWithType(fileName,file,null);
	}

	/**
	 * The file extension wins over any contentType passed in: "a.png" is sent as image/png even if
	 * "text/plain" was given. Matching is case-sensitive, so ".PNG" keeps the passed type.
	 */
	public void addFileFieldWithType(String fieldName,File file,String contentType) {
		if (contentType==null || contentType.equals("")){
			contentType="application/octet-stream";
		}
		if (file.getName().endsWith(".png")){
			contentType="image/png";
		}
		if (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")){
			contentType="image/jpeg";
		}
		String contentDisposition=String.format("form-data; name=\"%s\"; filename=\"%s\"",fieldName,file.getName());
		Part part=new Part.Builder()
				.disposition(contentDisposition)
				.contentType(contentType)
				.body(file)
				.build();
		formBuilder.addPart(part);
	}

	private void buildBody() {
		multipartBody=formBuilder.build();
	}

	@Override
	public Request<?> prepare(RequestQueue queue) {
		buildBody();
		return super.prepare(queue);
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			multipartBody.writeTo(output);
			return output.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return super.getBody();
	}

	@Override
	public Map<String, String> getHeaders() {
		headers.putAll(multipartBody.getHeaders());
		headers.remove("Content-Type");
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return multipartBody.getHeaders().get("Content-Type");
	}

	@Override
	protected NetworkResponse<JsonWrapper> parseResponse(String s) {
		return NetworkResponse.success(JsonWrapper.parse(s));
	}
}

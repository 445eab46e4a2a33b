/*
 * Builds a multipart form body from text fields, raw byte fields and files, and parses the reply
 * as JSON. Parts go into a form builder until setRequestQueue freezes them into a Multipart. That
 * Multipart then backs getBody, getHeaders and getBodyContentType, so those three need the request
 * to be queued first.
 */
package com.bugtags.library.obfuscated;

import com.squareup.mimecraft.Multipart;
import com.squareup.mimecraft.Part;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MultipartRequest extends CacheableRequest<JsonWrapper> {

	public MultipartRequest(int method, String url,NetworkResponse.ResultCallback<JsonWrapper> callback,NetworkResponse.ErrorCallback errorListener) {
		super(method, url, callback,errorListener);
	}

	/**
	 * Parts accumulate in this builder; the body is fixed only when the request is added to a queue, so fields added
	 * later are lost.
	 */
	private Multipart.Builder formBuilder=new Multipart.Builder().type(Multipart.Type.FORM);
	private Multipart             multipartBody;

	/**
	 * Each text value becomes one form-data part typed text/plain; repeating a field name adds
	 * separate parts.
	 */
	public void addParam(String fieldName,String value) {
		Part part=new Part.Builder()
				.contentDisposition("form-data; name=\""+fieldName+"\";")
				.contentType("text/plain")
				.body(value).build();
		formBuilder.addPart(part);
	}
	
	public void addBytesField(String fieldName,byte[] data) {
		Part part=new Part.Builder()
				.contentDisposition("form-data; name=\""+fieldName+"\";")
				.contentType("application/octet-stream")
				.body(data).build();
		formBuilder.addPart(part);
	}

	public void addFile(String fileName,File file){
		addFileFieldWithType(fileName,file,null);
	}

	/**
	 * Content type falls back to application/octet-stream when null or empty, and a .png, .jpg or
	 * .jpeg file name overrides any given type. For example, a file named shot.png passed with
	 * text/plain is sent as image/png. The suffix match is case-sensitive.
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
				.contentDisposition(contentDisposition)
				.contentType(contentType)
				.body(file)
				.build();
		formBuilder.addPart(part);
	}

	private void buildBody() {
		multipartBody=formBuilder.build();
	}

	@Override
	public Request<?> setRequestQueue(RequestQueue queue) {
		buildBody();
		return super.setRequestQueue(queue);
	}

	@Override
	public byte[] getBody() {
		// An IOException while writing the body makes this return the superclass body instead.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			multipartBody.writeBodyTo(output);
			return output.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return super.getBody();
	}

	@Override
	public Map<String, String> getHeaders() {
		// Content-Type is removed from the headers map because getBodyContentType reports it
		// separately from the same Multipart headers.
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

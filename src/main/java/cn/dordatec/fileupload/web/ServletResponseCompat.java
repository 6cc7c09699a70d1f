/*
 * Drives an HTTP response object entirely through reflection. Each primitive helper looks up a
 * public method by name and exact parameter types on the object's runtime class and calls it, so
 * callers pass a plain Object and need no compile-time response type. Failures surface as
 * IllegalStateException, with two exceptions: sendError rethrows the target's IOException, and
 * setContentLengthLong falls back quietly. The download helpers combine the primitives in a fixed
 * order (reset, encoding, content type, Content-Disposition, then length), after which writeBytes
 * or writeText streams the body.
 */
package cn.dordatec.fileupload.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * ServletResponse 兼容封装
 */
public final class ServletResponseCompat {

	private ServletResponseCompat() {
	}

	public static void setHeader(Object response, String name, String value) {
		invoke(response, "setHeader", new Class<?>[] { String.class, String.class }, new Object[] { name, value });
	}

	public static void addHeader(Object response, String name, String value) {
		invoke(response, "addHeader", new Class<?>[] { String.class, String.class }, new Object[] { name, value });
	}

	public static void setDateHeader(Object response, String name, long value) {
		// The primitive long.class is needed for the lookup to match a long parameter;
		// Method.invoke unboxes the boxed Long in args.
		invoke(response, "setDateHeader", new Class<?>[] { String.class, long.class }, new Object[] { name, value });
	}

	public static void setIntHeader(Object response, String name, int value) {
		invoke(response, "setIntHeader", new Class<?>[] { String.class, int.class }, new Object[] { name, value });
	}

	public static void setContentType(Object response, String contentType) {
		invoke(response, "setContentType", new Class<?>[] { String.class }, new Object[] { contentType });
	}

	public static void setCharacterEncoding(Object response, String charset) {
		invoke(response, "setCharacterEncoding", new Class<?>[] { String.class }, new Object[] { charset });
	}

	public static void setStatus(Object response, int status) {
		invoke(response, "setStatus", new Class<?>[] { int.class }, new Object[] { status });
	}

	public static void sendError(Object response, int status) throws IOException {
		// Goes through invokeChecked so an IOException thrown by the response's own sendError
		// reaches the caller unwrapped.
		invokeChecked(response, "sendError", new Class<?>[] { int.class }, new Object[] { status });
	}

	public static void sendError(Object response, int status, String message) throws IOException {
		invokeChecked(response, "sendError", new Class<?>[] { int.class, String.class }, new Object[] { status, message });
	}

	public static void setContentLength(Object response, int length) {
		invoke(response, "setContentLength", new Class<?>[] { int.class }, new Object[] { length });
	}

	public static void setContentLengthLong(Object response, long length) {
		boolean success = tryInvoke(response, "setContentLengthLong", new Class<?>[] { long.class }, new Object[] { length });
		// If setContentLengthLong is absent or fails, the int setter is tried only when the value
		// fits. For example, 5,000,000,000 exceeds 2,147,483,647, so no length is set at all.
		if (!success && length <= Integer.MAX_VALUE && length >= Integer.MIN_VALUE) {
			setContentLength(response, (int) length);
		}
	}

	public static OutputStream getOutputStream(Object response) {
		Object value = invoke(response, "getOutputStream", new Class<?>[0], new Object[0]);
		// The instanceof test also rejects a null return.
		if (!(value instanceof OutputStream)) {
			throw new IllegalStateException("response.getOutputStream() did not return an OutputStream");
		}
		return (OutputStream) value;
	}

	public static Writer getWriter(Object response) {
		Object value = invoke(response, "getWriter", new Class<?>[0], new Object[0]);
		if (!(value instanceof Writer)) {
			throw new IllegalStateException("response.getWriter() did not return a Writer");
		}
		return (Writer) value;
	}

	public static void flushBuffer(Object response) {
		invoke(response, "flushBuffer", new Class<?>[0], new Object[0]);
	}

	public static void reset(Object response) {
		invoke(response, "reset", new Class<?>[0], new Object[0]);
	}

	public static boolean isCommitted(Object response) {
		Object value = invoke(response, "isCommitted", new Class<?>[0], new Object[0]);
		// Any non-Boolean result, including null, reads as not committed.
		return value instanceof Boolean && ((Boolean) value).booleanValue();
	}

	public static void setDownloadHeader(Object response, String fileName) {
		try {
			String safeName = fileName == null ? "download" : fileName;
			// URLEncoder turns spaces into '+' and has already escaped a literal '+' as %2B, so
			// the replace only affects spaces: "my report.pdf" becomes "my%20report.pdf". The same
			// encoded value fills both the quoted filename and the filename* parameter.
			String encoded = URLEncoder.encode(safeName, StandardCharsets.UTF_8.name()).replace("+", "%20");
			setHeader(response, "Content-Disposition",
					"attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to encode download file name", e);
		}
	}

	public static void prepareBinaryDownload(Object response, String fileName, String contentType, long contentSize) {
		// Reset runs first because it clears headers and status set earlier; any header set before
		// it would be lost.
		reset(response);
		setCharacterEncoding(response, StandardCharsets.UTF_8.name());
		setContentType(response, isBlank(contentType) ? "application/octet-stream" : contentType);
		setDownloadHeader(response, fileName);
		// A negative size, such as -1 for unknown, leaves the length header unset.
		if (contentSize >= 0) {
			setContentLengthLong(response, contentSize);
		}
	}

	public static void writeBytes(Object response, byte[] bytes) throws IOException {
		OutputStream out = getOutputStream(response);
		out.write(bytes);
		// The stream is flushed but not closed, so more output can follow.
		out.flush();
	}

	public static void writeText(Object response, String text, String charset) throws IOException {
		String actualCharset = isBlank(charset) ? StandardCharsets.UTF_8.name() : charset;
		OutputStream out = getOutputStream(response);
		// Text bypasses getWriter and the response's character encoding and is encoded with
		// actualCharset; an unsupported charset name throws UnsupportedEncodingException here.
		Writer writer = new OutputStreamWriter(out, actualCharset);
		writer.write(text == null ? "" : text);
		// Flushes the writer without closing it, which would also close the response stream.
		writer.flush();
	}

	private static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (target == null) {
			throw new IllegalArgumentException("response can not be null");
		}
		try {
			// getMethod finds only public methods, inherited ones included, whose parameter types
			// match exactly; a missing method raises NoSuchMethodException, which is wrapped below
			// with the method name.
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(target, args);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to invoke method: " + methodName, e);
		}
	}

	private static Object invokeChecked(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) throws IOException {
		if (target == null) {
			throw new IllegalArgumentException("response can not be null");
		}
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(target, args);
		} catch (Exception e) {
			// Method.invoke wraps an exception thrown by the target in InvocationTargetException,
			// whose cause is the original; lookup failures carry no IOException cause and fall
			// through to the wrap.
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			throw new IllegalStateException("Failed to invoke method: " + methodName, e);
		}
	}

	private static Object invokeQuietly(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (target == null) {
			return null;
		}
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(target, args);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reports success instead of throwing, so a null target, a missing method or a failing call
	 * all yield false.
	 */
	private static boolean tryInvoke(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (target == null) {
			return false;
		}
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			method.invoke(target, args);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean isBlank(String text) {
		// Whitespace-only strings count as blank, so "  " selects the defaults.
		return text == null || text.trim().isEmpty();
	}

}

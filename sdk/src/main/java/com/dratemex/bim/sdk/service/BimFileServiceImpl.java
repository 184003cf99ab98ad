/*
 * Uploads local files or input streams to the BIM server in numbered chunks, and deletes or
 * downloads files by their numeric id. Both upload sources follow the same three-step exchange: a
 * ready request whose reply gives uploadId, fileId, totalChunk and chunkSize (or says the file
 * exists); one multipart post per chunk; then a confirm request carrying an Adler32 checksum of
 * every byte sent. File uploads read each chunk at a computed offset, while stream uploads read
 * the stream in order, so chunks must be fetched and checksummed in sequence. If any chunk fails,
 * a delete request for the upload is sent and an error result is returned.
 */
package com.dratemex.bim.sdk.service;

import com.alibaba.fastjson.JSONObject;
import com.dratemex.bim.sdk.api.BimFileService;
import com.dratemex.bim.sdk.client.BaseService;
import com.dratemex.bim.sdk.client.LetsBimClient;
import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.config.Global;
import com.dratemex.bim.sdk.client.UploadFile;
import com.dratemex.bim.sdk.client.UploadStream;
import com.dratemex.bim.sdk.constant.StatusEnum;
import com.dratemex.bim.sdk.entity.SupportFileTypeEnum;
import com.dratemex.bim.sdk.utils.ResultUtil;

import io.jsonwebtoken.lang.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.zip.Adler32;

import lombok.NonNull;
import lombok.SneakyThrows;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件相关接口实现
 *
 */
public class BimFileServiceImpl extends BaseService implements BimFileService {
	private static final Logger log = LoggerFactory.getLogger(BimFileServiceImpl.class);

	public BimFileServiceImpl(LetsBimClient client) {
		super(client);
	}

	/**
	 * Returns the extension including its dot, e.g. "model.rvt" gives ".rvt" and "a." gives ".".
	 * It returns null when there is no dot or the only dot is the first character, e.g. ".ifc".
	 */
	protected String getFileType(String fileName) {
		if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
			return "." + fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		return null;
	}

	/**
	 * Stream upload: the stream is read sequentially, one chunk per part, so parts must be sent in
	 * order and the stream cannot be rewound on failure. The stream from upload.file() is closed
	 * by the try block below, or before an unsupported file type is refused.
	 */
	private Result<Long> upload(UploadStream upload) throws Exception {
		// The server's chunk count and size decide how many bytes are pulled from this stream, so
		// the stream must be positioned at the start of the file content.
		InputStream file = upload.file();
		if (file == null)
			throw new NullPointerException("指定要上传的文件流不存在");

		// 判断文件类型是否支持
		@NonNull
		String fileName = upload.fileName();
		String fileType = getFileType(fileName);
		// A missing extension is rejected before any request, so no server-side upload is ever
		// started for it.
		if (fileType == null)
			throw new NullPointerException("不支持的文件格式" + fileName);

		// 文件校验
		if (!SupportFileTypeEnum.contains(fileType)) {
			// An unsupported extension ends here without any request. The stream is closed first
			// because the try-with-resources below is never reached.
			log.error("文件名后缀类型不支持");
			file.close();
			return Result.build(StatusEnum.FILE_TYPE_ERROR);
		}

		try (InputStream is = upload.file();) {
			// A negative declared size fails before the ready request, so nothing is created on
			// the server.
			if (upload.size() < 0) {
				throw new IllegalArgumentException("UploadStream length must larger than 0");
			}
			long timer = System.currentTimeMillis();

			// guid
			if (!Strings.hasText(upload.guid())) {
				// The generated guid is stored back into upload so that every chunk, the failure
				// delete and the confirm step reuse the same value.
				upload.guid(UUID.randomUUID().toString() + fileType);
			}

			JSONObject body = new JSONObject();
			if (upload.folders() != null) {
				body.put("folders", upload.folders());
			}
			body.put("guid", upload.guid());
			body.put("size", upload.size());
			body.put("fileType", fileType);
			// Sends the name without its extension, e.g. "model.rvt" with type ".rvt" gives
			// "model".
			body.put("fileName", fileName.substring(0, fileName.length() - fileType.length()));

			// 第一步、请求初始化上传
			Result<JSONObject> readyResult = postJson(Global.UPLOAD_READY_URL, JSONObject.class,
					body.toJSONString());
			// A failed ready step is logged and returned as-is, converted through transform(null),
			// and no chunk is sent.
			if (!readyResult.success()) {
				log.error(readyResult.toString());
				return readyResult.transform(null);
			}
			// 初始化成功，准备上传片段
			JSONObject resultObject = readyResult.getResult();
			// When the server reports the file as already present, the method returns before
			// reading any content from the source.
			if (resultObject.getBoolean("exists")) {// 该文件已经存在
				if (log.isDebugEnabled())
					log.debug("文件已存在：{}", readyResult.toString());
				return readyResult.transform(null);
			}
			// 开始分片上传
			String uploadId = resultObject.getString("uploadId");
			@NonNull
			Long fileId = resultObject.getLong("fileId");
			// The server dictates the chunk layout, and the loop below sends exactly totalChunk
			// parts numbered from 1.
			int totalChunk = resultObject.getIntValue("totalChunk");
			int chunkSize = resultObject.getIntValue("chunkSize");
			int chunkIndex = 0;

			// Shared across all chunks. Adler32 depends on byte order, so chunks must be added in
			// the same order they are sent.
			Adler32 checker = new Adler32();

			while (chunkIndex < totalChunk) {
				chunkIndex += 1;
				if (log.isDebugEnabled())
					log.debug("Upload Part {}/{}", chunkIndex, totalChunk);
				// Reads up to chunkSize bytes from where the previous chunk stopped. The last
				// chunk may be shorter, and an exhausted stream yields an empty array.
				byte[] content = readBytes(is, chunkSize);// 读取下一段流

				checker.update(content);

				List<MultipartBody.Part> list = new ArrayList<>();
				list.add(MultipartBody.Part.createFormData("guid", upload.guid()));
				list.add(MultipartBody.Part.createFormData("partNumber", String.valueOf(chunkIndex)));
				list.add(MultipartBody.Part.createFormData("uploadId", uploadId));
				list.add(MultipartBody.Part.createFormData("fileId", fileId.toString()));
				if (upload.folders() != null) {
					list.add(MultipartBody.Part.createFormData("folders", upload.folders().toString()));
				}
				list.add(MultipartBody.Part.createFormData("file", fileName,
						RequestBody.create(MediaType.parse("application/octet-stream"), content)));

				// 第二步、分片上传
				Result<Boolean> partResult = client.postFormData(
						new Request.Builder().url(client.buildUrl(Global.UPLOAD_FILE_URL))
								.header("Connection", "keep-alive").build(),
						Boolean.class, list);
				// A chunk counts as stored only when the call succeeds and its result is exactly
				// Boolean.TRUE. A null or false result also triggers the cleanup below.
				if (!partResult.success() || !Boolean.TRUE.equals(partResult.getResult())) {
					// 分片上传失败，删除文件
					try {
						String deleteUrl = joinUrl(Global.DELETE_FILE_URL,
								"folders=%s&guid=%s&uploadId=%s&fileId=%s", upload.folders(), upload.guid(), uploadId,
								fileId);
						if (log.isDebugEnabled())
							log.debug("即将发起删除分片请求 {}", deleteUrl);
						// Any exception from the delete is swallowed, so the chunk error below is
						// what the caller sees even if cleanup fails.
						Result<Void> result = post(deleteUrl, Void.class);
						if (log.isDebugEnabled())
							log.debug(result.toString());
					} catch (Exception e) {
						// ignore failed
					}
					// The message names the failing chunk, e.g. a failure on the third of five
					// chunks reports chunk 3.
					return new Result<Long>().setCode(StatusEnum.REQUEST_EXCEPTION.getCode()).setMessage("上传第" + chunkIndex + "块分片发生错误");
				} else {
					continue;
				}
			}

			// Covers every byte sent, so the server can compare it against the assembled file.
			long checksum = checker.getValue();

			JSONObject finishBody = new JSONObject();
			if (upload.folders() != null) {
				finishBody.put("folders", upload.folders());
			}
			finishBody.put("guid", upload.guid());
			finishBody.put("size", upload.size());
			finishBody.put("checksum", checksum);
			finishBody.put("uploadId", uploadId);

			Result<JSONObject> completeResult = postJson(
					joinUrl(Global.UPLOAD_CONFIRM_URL, "fileId=%s", fileId), JSONObject.class,
					finishBody.toJSONString());
			if (log.isDebugEnabled())
				log.debug("上传文件 {} 总耗时 {} 毫秒。", upload.fileName(), (System.currentTimeMillis() - timer));
			// The mapper ignores the confirm reply and yields the fileId obtained at the ready
			// step.
			return completeResult.transform(j -> fileId);
		}
	}

	/**
	 * Same three-step exchange as the stream variant, but the size comes from file.length() and
	 * each chunk is read by offset, so no stream stays open between chunks.
	 */
	private Result<Long> upload(UploadFile upload) throws Exception {
		File file = upload.file();
		if (!file.exists())
			throw new NullPointerException("指定要上传的文件" + file.getAbsolutePath() + "不存在");

		// 判断文件类型是否支持
		String fileName = file.getName();
		String fileType = getFileType(fileName);
		if (fileType == null)
			throw new NullPointerException("不支持的文件格式" + fileName);

		long timer = System.currentTimeMillis();

		// guid
		if (!Strings.hasText(upload.guid())) {
			upload.guid(UUID.randomUUID().toString() + fileType);
		}

		JSONObject body = new JSONObject();
		if (upload.folders() != null) {
			body.put("folders", upload.folders());
		}
		body.put("guid", upload.guid());
		body.put("size", file.length());
		body.put("fileType", fileType);
		body.put("fileName", fileName.substring(0, fileName.length() - fileType.length()));

		// 第一步、请求初始化上传
		Result<JSONObject> readyResult = postJson(Global.UPLOAD_READY_URL, JSONObject.class,
				body.toJSONString());
		if (!readyResult.success()) {
			log.error(readyResult.toString());
			return readyResult.transform(null);
		}
		// 初始化成功，准备上传片段
		JSONObject resultObject = readyResult.getResult();
		if (resultObject.getBoolean("exists")) {// 该文件已经存在
			if (log.isDebugEnabled())
				log.debug("文件已存在：{}", readyResult.toString());
			return readyResult.transform(null);
		}
		// 开始分片上传
		String uploadId = resultObject.getString("uploadId");
		@NonNull
		Long fileId = resultObject.getLong("fileId");
		int totalChunk = resultObject.getIntValue("totalChunk");
		int chunkSize = resultObject.getIntValue("chunkSize");
		int chunkIndex = 0;

		Adler32 checker = new Adler32();

		while (chunkIndex < totalChunk) {
			chunkIndex += 1;
			if (log.isDebugEnabled())
				log.debug("Upload Part {}/{}", chunkIndex, totalChunk);
			// The cast to long happens before multiplying so large offsets don't overflow int. For
			// example, 4194304 × 599 = 2512388096, which is above Integer.MAX_VALUE.
			byte[] content = readBytes(file, (long) chunkSize * (chunkIndex - 1), chunkSize);// 读取指定位置的流

			checker.update(content);

			List<MultipartBody.Part> list = new ArrayList<>();
			list.add(MultipartBody.Part.createFormData("guid", upload.guid()));
			list.add(MultipartBody.Part.createFormData("partNumber", String.valueOf(chunkIndex)));
			list.add(MultipartBody.Part.createFormData("uploadId", uploadId));
			list.add(MultipartBody.Part.createFormData("fileId", fileId.toString()));
			if (upload.folders() != null) {
				list.add(MultipartBody.Part.createFormData("folders", upload.folders().toString()));
			}
			list.add(MultipartBody.Part.createFormData("file", fileName,
					RequestBody.create(MediaType.parse("application/octet-stream"), content)));

			// 第二步、分片上传
			Result<Boolean> partResult = client.postFormData(
					new Request.Builder().url(client.buildUrl(Global.UPLOAD_FILE_URL))
							.header("Connection", "keep-alive").build(),
					Boolean.class, list);
			if (!partResult.success() || !Boolean.TRUE.equals(partResult.getResult())) {
				// 分片上传失败，删除文件
				try {
					String deleteUrl = joinUrl(Global.DELETE_FILE_URL,
							"folders=%s&guid=%s&uploadId=%s&fileId=%s", upload.folders(), upload.guid(), uploadId,
							fileId);
					if (log.isDebugEnabled())
						log.debug("即将发起删除分片请求 {}", deleteUrl);
					Result<Void> result = post(deleteUrl, Void.class);
					if (log.isDebugEnabled())
						log.debug(result.toString());
				} catch (Exception e) {
					// ignore failed
				}
				return new Result<Long>().setCode(StatusEnum.REQUEST_EXCEPTION.getCode()).setMessage("上传第" + chunkIndex + "块分片发生错误");
			} else {
				continue;
			}
		}

		long checksum = checker.getValue();

		JSONObject finishBody = new JSONObject();
		if (upload.folders() != null) {
			finishBody.put("folders", upload.folders());
		}
		finishBody.put("guid", upload.guid());
		finishBody.put("size", file.length());
		finishBody.put("checksum", checksum);
		finishBody.put("uploadId", uploadId);

		Result<JSONObject> completeResult = postJson(joinUrl(Global.UPLOAD_CONFIRM_URL, "fileId=%s", fileId),
				JSONObject.class, finishBody.toJSONString());
		if (log.isDebugEnabled())
			log.debug("上传文件 {} 总耗时 {} 毫秒。", file.getAbsoluteFile(), (System.currentTimeMillis() - timer));
		return completeResult.transform(j -> fileId);
	}

	/**
	 * 根据指定文件，读取指定位置起的字节码内容
	 * 
	 * @param file
	 *            读取的文件
	 * @param pos
	 *            起始位置
	 * @param len
	 *            读取长度
	 * @return 读取到的字节
	 */
	private static byte[] readBytes(File file, long pos, long len) throws IOException {
		// Written as a subtraction on longs, so any length above Integer.MAX_VALUE is rejected
		// before the int cast.
		if (len - Integer.MAX_VALUE > 0) {
			throw new IllegalArgumentException("Length " + len + " is larger than " + Integer.MAX_VALUE + ".");
		}
		int length = (int) len;
		ByteBuffer bb = ByteBuffer.allocate(length);
		AtomicInteger count = new AtomicInteger(0);
		// 读取该段的内容
		readBytes(file, pos, length, (bytes, read) -> {
			count.addAndGet(read);
			bb.put(bytes, 0, read);
		});
		// The final chunk of a file is usually shorter than len, so the buffer is copied down to
		// the bytes actually read. For example, a 10 MB file with 4 MB chunks gives 2 MB for chunk
		// 3.
		if (count.get() > 0) {
			bb.flip();
			// 判断是否读满指定长度
			if (count.get() == length) {
				return bb.array();
			} else {
				byte[] b = new byte[count.get()];
				System.arraycopy(bb.array(), 0, b, 0, count.get());
				return b;
			}
		}
		// Reached when pos is at or past the end of the file.
		return new byte[0];
	}

	/**
	 * 从流的当前位置起读取指定长度的字节码内容
	 * 
	 * @param file
	 *            读取的流
	 * @param len
	 *            读取长度
	 * @return 读取到的字节
	 */
	private static byte[] readBytes(InputStream file, long len) throws IOException {
		if (len - Integer.MAX_VALUE > 0) {
			throw new IllegalArgumentException("Length " + len + " is larger than " + Integer.MAX_VALUE + ".");
		}
		int length = (int) len;
		ByteBuffer bb = ByteBuffer.allocate(length);
		AtomicInteger count = new AtomicInteger(0);
		// The buffer never exceeds the requested length, so a small chunk can't read beyond its
		// end.
		byte[] buffer = new byte[Math.min(2048, length)];
		// 读取该段的内容
		int l;
		while ((l = file.read(buffer)) != -1) {
			count.addAndGet(l);
			bb.put(buffer, 0, l);
			int current = count.get();
			// 剩余长度不足一个缓冲区时，缩小缓冲区以免读过该段
			if (current + buffer.length >= length) {
				// Shrinks the buffer to what is still owed so the stream stays positioned at the
				// next chunk. For length 5000: two 2048-byte reads reach 4096, the buffer shrinks
				// to 904, and once 5000 bytes are read it stops.
				buffer = new byte[length - current];
				if (current >= length)
					break;
			}
		}
		if (count.get() > 0) {
			bb.flip();
			// 判断是否读满指定长度
			if (count.get() == length) {
				return bb.array();
			} else {
				byte[] b = new byte[count.get()];
				System.arraycopy(bb.array(), 0, b, 0, count.get());
				return b;
			}
		}
		return new byte[0];
	}

	private static void readBytes(File file, long pos, long length, BiConsumer<byte[], Integer> bytesListener)
			throws IOException {
		// Each call opens its own handle and seeks to pos, so chunk reads do not depend on one
		// another.
		try (RandomAccessFile raf = new RandomAccessFile(file, "r");) {
			raf.seek(pos);
			int len = 0;
			byte[] b = new byte[4096];
			long current = 0;
			while ((len = raf.read(b)) > 0) {
				current += len;
				if (length < current) {
					// On overshoot only the bytes up to length are passed on, and reading stops.
					// For length 5000: the first 4096-byte read goes through whole, the second
					// gives 4096 − (8192 − 5000) = 904 bytes, for 5000 in total.
					bytesListener.accept(b, len - (int) (current - length));
					break;
				}
				bytesListener.accept(b, len);
			}
		}
	}

	/**
	 * 文件直接上传，分段模式
	 * 
	 * @param file
	 *            上传的文件
	 * @return 文件的逻辑标识
	 */
	@Override
	@SneakyThrows
	public Result<Long> upload(File file) {
		// @SneakyThrows lets checked exceptions such as IOException from reading the file reach
		// the caller without being declared.
		return upload(new UploadFile(file));
	}

	/**
	 * 文件直接上传，分段模式
	 * 
	 * @param file
	 *            上传的文件
	 * @param folderId
	 *            上传文件夹
	 * @return 文件的逻辑标识
	 */
	@Override
	@SneakyThrows
	public Result<Long> upload(File file, Long folderId) {
		return upload(new UploadFile(file).folders(folderId));
	}

	@Override
	@SneakyThrows
	public Result<Long> upload(InputStream inputStream, Long length, String fileFullName, Long folderId) {
		// The stream is read as the upload proceeds, so the caller must keep it open until this
		// call returns.
		return upload(new UploadStream(inputStream, fileFullName).size(length).folders(folderId));
	}

	@Override
	@SneakyThrows
	public Result<Long> upload(InputStream inputStream, Long length, String fileFullName) {
		return upload(new UploadStream(inputStream, fileFullName).size(length));
	}

	/**
	 * 文件删除
	 */
	@Override
	public Result<Integer> deleteFileList(List<Long> fileIds) {
		// An empty or null list is answered locally without contacting the server.
		if (fileIds == null || fileIds.size() == 0) {
			return Result.build(StatusEnum.FILE_LIST_EMPTY_ERROR);
		}
		try {
			// Ids are joined into one query value, e.g. [7, 8, 9] gives "fileIds=7,8,9".
			Result<Integer> deleteResult = post(
					Global.DELETE_FILE_URL + "?fileIds=" + Strings.collectionToDelimitedString(fileIds, ","),
					Integer.class);
			if (!ResultUtil.checkResult(deleteResult)) {
				log.error("删除文件失败");
				return deleteResult.status(StatusEnum.FILE_DELETE_ERROR);
			}
			Integer deleteCount = deleteResult.getResult();
			// A null or negative count is treated as a failed delete even when the call itself was
			// accepted.
			if (deleteCount == null || deleteCount < 0) {
				log.error("删除文件失败");
				return deleteResult.status(StatusEnum.FILE_DELETE_ERROR);
			}
			log.info("删除文件完成");
			return deleteResult;
		} catch (IOException e) {
			log.error("删除文件异常", e);
			// Network failures are logged and turned into FILE_DELETE_ERROR instead of being
			// thrown.
			return Result.build(StatusEnum.FILE_DELETE_ERROR);
		}
	}

	/**
	 * 文件删除
	 */
	@Override
	public Result<Integer> deleteFile(Long fileId) {
		// Wraps the single id in a list so it goes through the same checks and single request as a
		// batch delete.
		List<Long> fileIds = new ArrayList<>();
		fileIds.add(fileId);
		return deleteFileList(fileIds);
	}

	/**
	 * 文件下载，通过文件逻辑标识获取
	 */
	@Override
	public Result<Boolean> download(Long fileId, OutputStream outputStream) {
		// A null id returns FILE_ID_EMPTY_ERROR before any request is built.
		if (fileId == null || fileId.equals("")) {
			log.error("传递的参数，文件标识为空");
			return Result.build(StatusEnum.FILE_ID_EMPTY_ERROR);
		}
		// 构建请求
		String url = joinUrl(Global.DOWNLOAD_FILE_URL, "fileId=%s", fileId);
		// The URL and the caller's output stream are handed to downloadByUrl, which produces the
		// returned result.
		return downloadByUrl(url, outputStream);
	}
}

/*
 * Gives callers one object for uploading files, requesting their translation, reading translation
 * status and view tokens, and managing folders, by implementing both API interfaces. The
 * constructor checks and trims the endpoint and credentials and keeps them in one ClientBuilder.
 * Every operation then builds a fresh service object around that shared builder and returns that
 * service's Result unchanged. The short overloads only pass null for an omitted folder, parent or
 * duration and forward to the fuller form. Calling apiVersion updates the shared builder, so
 * services created after that call receive the builder holding the new version.
 */
package com.dratemex.bim.sdk.client;

import com.dratemex.bim.sdk.api.BimApiService;
import com.dratemex.bim.sdk.api.FolderApiService;
import com.dratemex.bim.sdk.entity.Folder;
import com.dratemex.bim.sdk.entity.Result;
import com.dratemex.bim.sdk.entity.TranslateInfo;
import com.dratemex.bim.sdk.entity.TranslateResult;
import com.dratemex.bim.sdk.service.ClientBuilder;
import com.dratemex.bim.sdk.service.FolderService;
import com.dratemex.bim.sdk.service.TranslateService;
import com.dratemex.bim.sdk.service.UploadService;
import com.dratemex.bim.sdk.service.ViewTokenService;
import com.dratemex.bim.sdk.utils.Assert;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * bim客户端
 *
 */
public class LetsBimClient implements BimApiService, FolderApiService {

    private final static Logger log = LoggerFactory.getLogger(LetsBimClient.class);

    /**
     * Holds the endpoint, key and secret for this client. It is handed to every service this class
     * builds, so it is the only state those calls share.
     */
    private final ClientBuilder clientBuilder;

    /**
     * 指定的版本号
     */
    private String apiVersion;

    /**
     * Creates a new {@link LetsBimClient} instance.
     *
     * @param endpoint bim接口地址
     * @param appKey 分配的应用编号
     * @param appSecret 分配的秘钥
     */
    public LetsBimClient(String endpoint,String appKey, String appSecret) {
        // Each value is checked first, then trimmed before it is stored, so an appKey of " abc "
        // is kept as "abc".
        Assert.requireNonBlank(endpoint,"endpoint cannot be empty.");
        Assert.requireNonBlank(appKey,"appKey cannot be empty.");
        Assert.requireNonBlank(appSecret,"appSecret cannot be empty.");
        endpoint = endpoint.trim();
        appKey = appKey.trim();
        appSecret = appSecret.trim();

        this.clientBuilder = new ClientBuilder(endpoint,appKey,appSecret);
        this.initService();
    }

    /**
     * Stores the version both here and on the builder, and returns this client so the call can be
     * chained right after construction.
     */
    public LetsBimClient apiVersion(String apiVersion){
        this.apiVersion = apiVersion;
        this.clientBuilder.setApiVersion(apiVersion);
        return this;
    }

    private void initService() {

    }

    @Override
    public Result<Long> upload(File file) {
        return this.upload(file,null);
    }

    @Override
    public Result<Long> upload(File file, Long folderId) {
        UploadService uploadService = new UploadService(clientBuilder);
        // Only the file's own name, not its path, is sent as the file name: a file at /tmp/a.rvt
        // is sent as a.rvt. A null file fails here with a NullPointerException.
        return uploadService.upload(file,file.getName(),folderId);
    }

    @Override
    public Result<Long> upload(InputStream inputStream, String fileFullName) {
        return upload(inputStream,fileFullName,null);
    }

    @Override
    public Result<Long> upload(InputStream inputStream, String fileFullName, Long folderId) {
        UploadService uploadService = new UploadService(clientBuilder);
        return uploadService.upload(inputStream,fileFullName,folderId);
    }

    @Override
    public Result<Boolean> translate(TranslateInfo translateInfo) {
        TranslateService translateService = new TranslateService(clientBuilder);
        return translateService.translateFile(translateInfo);
    }

    @Override
    public Result<TranslateResult> getTranslateResult(Long fileId) {
        TranslateService translateService = new TranslateService(clientBuilder);
        return translateService.getTranslateResult(fileId);
    }

    @Override
    public Result<String> getViewToken(Long fileId, Integer duration) {
        ViewTokenService viewTokenService = new ViewTokenService(clientBuilder);
        return viewTokenService.getViewToken(fileId,duration);
    }

    @Override
    public Result<String> getViewToken(Long fileId) {
        ViewTokenService viewTokenService = new ViewTokenService(clientBuilder);
        // Same as getViewToken(fileId, null). No default duration is chosen in this class.
        return viewTokenService.getViewToken(fileId,null);
    }

    @Override
    public Result<Long> createFolder(String folderName) {
        // A null parentId is passed on as it is. Where a folder without a parent ends up is
        // decided by FolderService.
        return createFolder(folderName,null);
    }

    @Override
    public Result<Long> createFolder(String folderName, Long parentId) {
        FolderService folderService = new FolderService(clientBuilder);
        return folderService.createFolder(folderName,parentId);
    }

    @Override
    public Result<Boolean> updateFolder(Long folderId, String folderName) {
        FolderService folderService = new FolderService(clientBuilder);
        return folderService.updateFolder(folderId,folderName);
    }

    @Override
    public Result<Boolean> deleteFolder(Long folderId) {
        FolderService folderService = new FolderService(clientBuilder);
        return folderService.deleteFolder(folderId);
    }

    @Override
    public Result<List<Folder>> queryFolderList() {
        FolderService folderService = new FolderService(clientBuilder);
        return folderService.queryFolderList();
    }
}

/*
 * Acts as the single entry point of the SDK: it inherits request signing, URL building and
 * response parsing from RequestClient and exposes the operations of six service interfaces for
 * files, folders, translation, components, integration and comparison. Every such operation
 * forwards unchanged to the implementation that ServiceContext returns for that interface. The
 * constructor lets RequestClient check the credentials and derive the base URL, pushes the default
 * API version into it, and only then registers the client with ServiceContext.
 */
package com.dratemex.bim.sdk.client;

import com.dratemex.bim.sdk.api.BimCompareService;
import com.dratemex.bim.sdk.api.BimComponentService;
import com.dratemex.bim.sdk.api.BimFileService;
import com.dratemex.bim.sdk.api.BimFileTranslateService;
import com.dratemex.bim.sdk.api.BimFolderService;
import com.dratemex.bim.sdk.api.BimIntegrateService;
import com.dratemex.bim.sdk.entity.BimFileTranslate;
import com.dratemex.bim.sdk.entity.CompareResult;
import com.dratemex.bim.sdk.entity.Folder;
import com.dratemex.bim.sdk.entity.Integrate;
import com.dratemex.bim.sdk.entity.IntegrateFile;
import com.dratemex.bim.sdk.entity.TranslateInfo;
import com.dratemex.bim.sdk.entity.TranslateResult;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import okhttp3.Interceptor;

/**
 * BIM Client
 */
public class LetsBimClient extends RequestClient implements
        BimFileService,
        BimFolderService,
        BimFileTranslateService,
        BimComponentService,
        BimIntegrateService,
        BimCompareService {

    /**
     * A blank endpoint, appKey or appSecret, or an endpoint the pattern rejects, fails inside
     * super() before anything below runs.
     */
    public LetsBimClient(String endpoint, String appKey, String appSecret) {
        super(endpoint, appKey, appSecret);
        // Field initializers run after super() returns and before the rest of this body, so
        // apiVersion already holds "4.4.1" here and the transport signs requests with that version
        // from the first call.
        super.apiVersion(this.apiVersion);
        // Runs last, once the version is already set on the transport.
        ServiceContext.init(this);
    }

    /**
     * Overridden only to narrow the return type so chained calls keep the LetsBimClient type;
     * RequestClient stores the interceptor and it applies to calls made after this returns.
     */
    @Override
    public LetsBimClient intercepter(@NonNull Interceptor intercepter) {
        super.intercepter(intercepter);
        return this;
    }

    @Override
    public LetsBimClient networkIntercepter(@NonNull Interceptor networkIntercepter) {
        super.networkIntercepter(networkIntercepter);
        return this;
    }

    /**
     * apiVersion: 4.4.1
     */
    private String apiVersion = "4.4.1";

    /**
     * Like every service method in this class, fetches the implementation from ServiceContext on
     * each call instead of keeping a reference, and returns its Result unchanged.
     */
    @Override
    public Result<Long> upload(File file) {
        return ServiceContext.service(BimFileService.class).upload(file);
    }

    @Override
    public Result<Long> upload(File file, Long folderId) {
        return ServiceContext.service(BimFileService.class).upload(file, folderId);
    }

    @Override
    public Result<Long> upload(InputStream inputStream, Long size, String fileName, Long folderId) {
        return ServiceContext.service(BimFileService.class).upload(inputStream, size, fileName, folderId);
    }

    @Override
    public Result<Long> upload(InputStream inputStream, Long size, String fileName) {
        return ServiceContext.service(BimFileService.class).upload(inputStream, size, fileName);
    }

    @Override
    public Result<Long> createFolder(String folderName) {
        return ServiceContext.service(BimFolderService.class).createFolder(folderName);
    }

    @Override
    public Result<Long> createFolder(String folderName, Long parentId) {
        return ServiceContext.service(BimFolderService.class).createFolder(folderName, parentId);
    }

    @Override
    public Result<Boolean> updateFolder(Long folderId, String folderName) {
        return ServiceContext.service(BimFolderService.class).updateFolder(folderId, folderName);
    }

    @Override
    public Result<Boolean> deleteFolder(Long folderId) {
        return ServiceContext.service(BimFolderService.class).deleteFolder(folderId);
    }

    @Override
    public Result<List<Folder>> queryFolderList() {
        return ServiceContext.service(BimFolderService.class).queryFolderList();
    }

    @Override
    public Result<Boolean> translate(TranslateInfo info) {
        return ServiceContext.service(BimFileTranslateService.class).translate(info);
    }

    @Override
    public Result<TranslateResult> getTranslateResult(Long fileId) {
        return ServiceContext.service(BimFileTranslateService.class).getTranslateResult(fileId);
    }

    @Override
    public Result<String> getViewToken(Long fileId, Integer exp) {
        return ServiceContext.service(BimFileTranslateService.class).getViewToken(fileId, exp);
    }

    @Override
    public Result<String> getViewToken(Long fileId) {
        return ServiceContext.service(BimFileTranslateService.class).getViewToken(fileId);
    }

    @Override
    public Result<Integer> deleteFileList(List<Long> fileIds) {
        return ServiceContext.service(BimFileService.class).deleteFileList(fileIds);
    }

    @Override
    public Result<Integer> deleteFile(Long fileId) {
        return ServiceContext.service(BimFileService.class).deleteFile(fileId);
    }

    /**
     * The output stream is handed to the file service as is; this class neither reads nor closes
     * it.
     */
    @Override
    public Result<Boolean> download(Long fileId, OutputStream outputStream) {
        return ServiceContext.service(BimFileService.class).download(fileId, outputStream);
    }

    /**
     * The component, integration and compare methods follow the same forwarding and touch none of
     * this client's own fields.
     */
    @Override
    public Result<Boolean> queryComponentTree(Long fileId, OutputStream outputStream) {
        return ServiceContext.service(BimComponentService.class).queryComponentTree(fileId, outputStream);
    }

    @Override
    public Result<String> queryComponentTree(Long fileId) {
        return ServiceContext.service(BimComponentService.class).queryComponentTree(fileId);
    }

    @Override
    public Result<Boolean> queryComponentProperties(Long fileId, OutputStream outputStream) {
        return ServiceContext.service(BimComponentService.class).queryComponentProperties(fileId, outputStream);
    }

    @Override
    public Result<String> queryComponentProperties(Long fileId) {
        return ServiceContext.service(BimComponentService.class).queryComponentProperties(fileId);
    }

    @Override
    public Result<Long> insertIntegrate(Integrate integrate) {
        return ServiceContext.service(BimIntegrateService.class).insertIntegrate(integrate);
    }

    @Override
    public Result<Long> deleteIntegrate(List<Long> idList) {
        return ServiceContext.service(BimIntegrateService.class).deleteIntegrate(idList);
    }

    @Override
    public Result<Long> deleteIntegrate(Long id) {
        return ServiceContext.service(BimIntegrateService.class).deleteIntegrate(id);
    }

    @Override
    public Result<Integer> queryIntegrateStatus(Long id) {
        return ServiceContext.service(BimIntegrateService.class).queryIntegrateStatus(id);
    }

    @Override
    public Result<List<IntegrateFile>> queryFileForIntegrate(String name, Long parentId) {
        return ServiceContext.service(BimIntegrateService.class).queryFileForIntegrate(name, parentId);
    }

    @Override
    public Result<List<IntegrateFile>> queryFileForIntegrate(Long parentId) {
        return ServiceContext.service(BimIntegrateService.class).queryFileForIntegrate(parentId);
    }

    @Override
    public Result<List<BimFileTranslate>> queryFileForFolder(Long parentId) {
        return ServiceContext.service(BimIntegrateService.class).queryFileForFolder(parentId);
    }

    @Override
    public Result<Long> createCompare(Long idA, Long idB) {
        return ServiceContext.service(BimCompareService.class).createCompare(idA, idB);
    }

    @Override
    public Result<Map<String, List<CompareResult>>> queryCompareResult(Long id) {
        return ServiceContext.service(BimCompareService.class).queryCompareResult(id);
    }

    @Override
    public Result<Integer> queryCompareStatus(Long id) {
        return ServiceContext.service(BimCompareService.class).queryCompareStatus(id);
    }

    /**
     * Keeps the local field and the RequestClient copy equal; the signing interceptor reads the
     * RequestClient one on every request, so a change applies to the next call, and null or blank
     * stops the version parameter being added.
     */
    @Override
    public LetsBimClient apiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        super.apiVersion(apiVersion);
        return this;
    }

}

/*
 * Contract for working with documents in a SharePoint site, addressed by URLs relative to the
 * site. It covers listing the folders or files of a folder, fetching a file's info, downloading a
 * file as a stream or as a ready HTTP response, uploading, and updating list-item metadata.
 * Results come back as JSON objects.
 */
package com.oblero.sharepoint.service;

import com.oblero.sharepoint.exception.ArgumentException;
import com.oblero.sharepoint.exception.PermissionDeniedException;
import com.oblero.sharepoint.exception.ResourceNotFoundException;

import org.json.JSONObject;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;

public interface DocumentService {
	
	/**
	 * jsonExtendedAttributes is a JSON object of list-item field values that an entry must match;
	 * an empty string keeps every entry.
	 */
	public JSONObject getAllFoldersByRelativeUrl(String folderRelativeUrl, String jsonExtendedAttributes) throws ArgumentException, ResourceNotFoundException, PermissionDeniedException;
	
	public JSONObject getAllFilesByRelativeUrl(String folderRelativeUrl, String jsonExtendedAttributes) throws ArgumentException, ResourceNotFoundException, PermissionDeniedException;

    public JSONObject getFileInfo(String fileRelativeUrl) throws ArgumentException, ResourceNotFoundException, PermissionDeniedException;
	
	public InputStreamResource downloadFile(String fileRelativeUrl)  throws ArgumentException, ResourceNotFoundException, PermissionDeniedException;
	
	public ResponseEntity<InputStreamResource> downloadFileWithResponse(String fileRelativeUrl) throws ArgumentException, ResourceNotFoundException, PermissionDeniedException;
	
	/**
	 * Any file of the same name is replaced, and the stored file's info is returned.
	 */
	public JSONObject uploadFile(String folderRelativeUrl, Resource resource, String fileName, JSONObject jsonMetaData) throws ArgumentException, ResourceNotFoundException, PermissionDeniedException;

    public JSONObject updateFileMetadata(String fileRelativeUrl, JSONObject jsonMetaData) throws ArgumentException, ResourceNotFoundException, PermissionDeniedException;
}

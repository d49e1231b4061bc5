package com.oblero.sharepoint.service.impl;

import com.oblero.sharepoint.exception.ArgumentException;
import com.oblero.sharepoint.exception.PermissionDeniedException;
import com.oblero.sharepoint.exception.ResourceNotFoundException;
import com.oblero.sharepoint.service.DocumentService;

import org.json.JSONObject;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class DocumentServiceImpl implements DocumentService{

	/**
	 * Overrides may narrow the declared exceptions but may not add checked exceptions beyond those
	 * in DocumentService.
	 */
	@Override
	public JSONObject getAllFoldersByRelativeUrl(String folderRelativeUrl, String jsonExtendedAttributes)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return null;
	}

	@Override
	public JSONObject getAllFilesByRelativeUrl(String folderRelativeUrl, String jsonExtendedAttributes)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return null;
	}

	@Override
	public JSONObject getFileInfo(String fileRelativeUrl)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return null;
	}

	@Override
	public InputStreamResource downloadFile(String fileRelativeUrl)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return null;
	}

	@Override
	public ResponseEntity<InputStreamResource> downloadFileWithResponse(String fileRelativeUrl)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return null;
	}

	@Override
	public JSONObject uploadFile(String folderRelativeUrl, Resource resource, String fileName, JSONObject jsonMetaData)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return null;
	}

	@Override
	public JSONObject updateFileMetadata(String fileRelativeURl, JSONObject jsonMetaData)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return null;
	}
}

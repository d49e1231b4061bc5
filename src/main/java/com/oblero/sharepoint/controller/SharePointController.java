/*
 * Answers GET /sharepoint with a fixed "Hello world!" text after asking the document service for
 * the folders at the site root with no attribute filter. The listing it gets back is thrown away.
 */
package com.oblero.sharepoint.controller;

import com.oblero.sharepoint.service.DocumentService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sharepoint")
public class SharePointController {

	private static final Logger log = LoggerFactory.getLogger(SharePointController.class);

	@Autowired
	private DocumentService documentService;
	
	@GetMapping
	public ResponseEntity<?> get(){
		log.info("Sharepoint Get method calling!");
		// An empty URL means the site itself and an empty attribute string means no filter. Any
		// exception from this call escapes, so the greeting is only sent when the remote listing
		// succeeds.
		documentService.getAllFoldersByRelativeUrl("", "");
		return new ResponseEntity<String>("Hello world!", HttpStatus.OK);
	}
}

/*
 * Copies a source object's matching properties into a new instance of the requested class, using
 * the injected ModelMapper.
 */
package com.oblero.sharepoint.common.util;

import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MapperUtil {
	
	 
	 private @Autowired ModelMapper modelMapper;

	public <S, T> T convertObject(S sourceObject, Class<T> targetClass) {		
		
		return  modelMapper.map(sourceObject, targetClass);		
		 
	}

}

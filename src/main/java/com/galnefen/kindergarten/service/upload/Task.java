/*
 * A keyed unit of work that runs with a callback and can pause.
 */
package com.galnefen.kindergarten.service.upload;

public interface Task<T> {
	
    String getKey();
    
    void excute(T callback);

	void pause();
	
}

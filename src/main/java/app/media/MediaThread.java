package app.media;

/**
 * 自定义Thread类
 *
 */
public class MediaThread extends Thread{
	
}

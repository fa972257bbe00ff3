package app.prefs.event;

/**
 * AB 测试存储模块注册时发布的事件
 */
public class AbTestEvent {

}

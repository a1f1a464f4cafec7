package com.lanvelor.epc;

/**
 * epc 操作类
 */
public class libepc {

	static {
		// Runs once, when the class is first used. If libepc.so cannot be loaded,
		// UnsatisfiedLinkError is thrown and none of these methods can be called.
		System.loadLibrary("epc");
	}

	/**
	 * 获取页码索引
	 * 
	 * @param epcPath
	 *            电子书文件物理地址
	 * @return 返回页码索引中的第一页地址
	 */
	public native static int getEpcPageIndex(String epcPath, int pageIndex);

	/**
	 * 插入空白页码(用于页码调整)
	 * 
	 * @param epcPath
	 *            电子书文件物理地址
	 * @param insertPage
	 *            页码
	 * @throws Exception
	 */
	public native static boolean insertPage(String epcPath, int insertPage)
			throws Exception;

	/**
	 * 获取书籍原数据
	 * 
	 * @param epcPath
	 *            电子书文件物理地址
	 * @param key
	 *            the book key
	 * @param name
	 *            the metadata name, such as "libkey"
	 * @return 返回byte数组 颠倒所有字节数据 并转为字符串即可获取书籍原信息
	 */
	public native static byte[] getEpcMetadata(String epcPath, String key,
			String name);

	/**
	 * 获取书籍模型数据
	 * 
	 * @param epcPath
	 *            电子书文件物理地址
	 * @param deviceType
	 *            设备类型
	 */
	public native static byte[] getEpcModel(String epcPath, String deviceType);

	/**
	 * 更新书籍信息
	 * 
	 * @param epcPath
	 *            电子书文件物理地址
	 * @param key
	 *            要更新的key
	 * @param value
	 *            更新后的 value
	 */
	
	public native static byte[] updateBook(String epcPath, String topLevel,
			String key, String value, String deviceType);
	
	/**
	 * 根据key更新书籍信息
	 * 
	 * @param epcPath
	 *            电子书文件物理地址
	 */
	
	public native static void updateBookByKey(String epcPath, String topLevel,
			String key, String value);

	/**
	 * 删除页面
	 * 
	 * @param epcPath
	 *            电子书文件物理地址
	 * @param pageIndex
	 *            页码
	 * @throws Exception
	 */
	public native static boolean deletePage(String epcPath, int pageIndex)
			throws Exception;

	/**
	 * Native. fromPage and toPage are not checked on the Java side, and the int result comes
	 * straight from the library.
	 */
	public native static int updateCanRead(String epcPath, int fromPage,
			int toPage, String timeunix, String key, String deviceType);

	/**
	 * 获取电子书指定页码的二进制数据
	 * 
	 * @param key
	 *            the book key
	 * @param bid
	 *            the book id
	 * @param epcPath
	 *            电子书文件物理地址
	 * @param pageIndex
	 *            要获取的页码
	 */
	public native static byte[] getPage(String key, int bid,
			String epcPath, int pageIndex);

	/**
	 * 获取电子书指定页码的二进制数据
	 * 
	 * @param key
	 *            the book key
	 * @param bid
	 *            the book id
	 * @param epcPath
	 *            电子书文件物理地址
	 * @param pageIndex
	 *            要获取的页码
	 * @param offset
	 *            where the page bytes start in the file
	 * @param length
	 *            how many page bytes there are
	 */
	public native static byte[] getPage(String key, int bid,
			String epcPath, int pageIndex, long offset, long length, String etag);

	/**
	 * 是否空白页码
	 * 
	 * @param epcPath
	 *            电子书文件物理地址
	 * @param pageindex
	 *            要获取的页码
	 * @return 如果为空白页码就返回 true,否则返回 false
	 */
	public native static boolean isEmpthPage(String epcPath, int pageindex);

}

package com.quadavex.mytools.widget.bounce;

/** Bounce Listener
 * @see BounceScroller #
 * @see MyPullRefresh #
 */
public interface BounceListener {
	
	/*** 位移 **/
	public void onOffset(boolean start, int offset);
	/*** 状态 **/
	public void onState(boolean start, BounceScroller.State state);
	/**更改释放的时候**/
	public void up(int offset);
}

// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine;

public interface EngineCallback {
	void onMessageCallback(int type);

	void onAudioPlay(String nSndFile);

	void onAudioTextPlay(String audioText);

	void onRequestMultiRouteWebResult();

	boolean onRouteSearchFinished();
}

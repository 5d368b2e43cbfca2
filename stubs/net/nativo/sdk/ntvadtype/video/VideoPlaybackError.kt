// Stand-in for the Nativo native-ad SDK's video playback error, which no registry serves.
package net.nativo.sdk.ntvadtype.video

class VideoPlaybackError

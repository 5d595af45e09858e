// Stand-in for the Flutter engine's accessibility bridge: ChannelDelegate only hands it on.
package io.flutter.view

class k_2

// Stand-in for the map gestures' gesture type (minified a_2).
package f7

enum class a_2 { MOVE, SCALE, ROTATE }

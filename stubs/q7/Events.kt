// Stand-in for the map SDK's events (minified q7).
package q7

open class a_2

class c_2 : a_2()

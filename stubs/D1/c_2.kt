// Stand-in for the play-services listener key (minified c_2): identifies one listener registration.
package D1

class c_2

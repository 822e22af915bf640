/*
 * An unchecked exception whose message names the branch, such as "No branch 4".
 */
package exceptions

class NoBranchException(branch: Int) : RuntimeException("No branch $branch")

// Branch SDK 的替身：会话错误。
package io.branch.referral;

public class BranchError {
}

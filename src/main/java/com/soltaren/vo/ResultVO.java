/*
 * Declares no fields or methods and does not extend BaseVO.
 */
package com.soltaren.vo;

public class ResultVO {

}

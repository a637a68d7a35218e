package com.zalvovan.uiview.contents

/**
 * location 값으로 열 화면을 구분하는 Contents 입니다.
 */
abstract class LocationContents(protected val location: Int) : Contents()
